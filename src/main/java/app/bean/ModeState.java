package app.bean;

/**
 * Clase singleton con el estado de información del modo de operación.
 * 
 */
public class ModeState {

	/**
	 * Instancia global de la clase ModeState
	 */
	private static ModeState instance = null;
	
	/**
	 * Modo de operación de la terminal
	 */
	private String mode;
	
	/**
	 * Constructor protegido; la instancia se obtiene con getInstance().
	 */
	protected ModeState() {
	}

	/**
	 * Devuelve la referencia a la instancia única de la clase
	 * @return cliente de {@link ModeState}
	 */
	public static ModeState getInstance() {
		// The instance is created on first use and reused afterwards. mode stays null until
		// setMode is called.
		if (instance == null) instance = new ModeState();
		return instance;
	}
	
	/**
	 * @return mode - Modo de operación de la terminal 
	 */
	public String getMode() {
		// Returns null if setMode has never run. Any string given to setMode is accepted
		// unchanged.
		return mode;
	}
	
	/**
	 * @param AppMode - Modo de operación de la terminal
	 */
	public void setMode(String AppMode) {
		this.mode = AppMode;
	}

}
