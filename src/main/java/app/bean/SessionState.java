package app.bean;

/**
 * Clase singleton con el estado de información de la sesión activa.
 */
public class SessionState {

	/**
	 * Instancia global de la clase SessionState
	 */
	private static SessionState instance = null;

	/**
	 * Usuario de la sesión activa
	 */
	private String userName;
	
	/**
	 * Clave única de la sesión activa
	 */
	private String sessionId;	
	
	/**
	 * Idioma de la sesión activa
	 */
	private String language;	

	/**
	 * Afiliación de la sesión activa
	 */
	private String merchantCode;

	/**
	 * Indicador de depuración
	 */
	private boolean debug = false;

	/**
	 * Terminal
	 */
	private String terminal;	
	
	/**
	 * Indicador de solicitud de conexión
	 */
	private boolean connected;

	/**
	 * Token de la sesión activa
	 */
	private String token;

	/**
	 * Indicador de transacción de recompensas (lealtad)
	 */
	private boolean rewards;

	/**
	 * Acción de recompensas solicitada
	 */
	private String rewardsAction;

	/**
	 * Constructor protegido; la instancia se obtiene con getInstance().
	 */
	protected SessionState() {
	}

	/**
	 * Devuelve la referencia a la instancia única de la clase
	 * @return cliente de {@link SessionState}
	 */
	public static SessionState getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object. All session data therefore lives in one shared place.
		if (instance == null){
			instance = new SessionState();
		}
		return instance;
	}

	/**
	 * @return user - Usuario de la sesión activa
	 */
	public String getUserName() {
		// userName, sessionId and token have only getters in this class. They read null until
		// something assigns them.
		return userName;
	}
	
	/**
	 * @return language - Idioma
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return merchantCode - Afiliación de la sesión activa
	 */
	public String getMerchantCode() {
		return merchantCode;
	}


	/**
	 * @return sessionId - Clave única de la sesión activa
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return terminal - ID de la Terminal
	 */
	public String getTerminal() {
		return terminal;
	}

	/**
	 * @return token - Token de la sesión activa
	 */
	public String getToken() {
		return token;
	}
	
	/**
	 * @return connected - Indicador de solicitud de conexión
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * @param lang - Idioma de la sesión activa
	 */
	public void setLanguage(String lang) {
		// The language is stored as given, with no check against any list of values. Passing null
		// clears it.
		this.language = lang;
	}

	/**
	 * @param merchantCode - Afiliación de la sesión activa
	 */
	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	/**
	 * @param debug - Indicador de depuración
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @param terminal - ID de la Terminal
	 */
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	/**
	 * @param connected - Indicador de solicitud de conexión
	 */
	public void setConnected(boolean connected) {
		// connected is stored independently. Nothing here ties it to sessionId, token or any other
		// field.
		this.connected = connected;
	}

	/**
	 * @return rewards - Indicador de transacción de recompensas
	 */
	public boolean isRewards() {
		return rewards;
	}

	/**
	 * @param rewards - Indicador de transacción de recompensas
	 */
	public void setRewards(boolean rewards) {
		this.rewards = rewards;
	}

	/**
	 * @return rewardsAction - Acción de recompensas solicitada
	 */
	public String getRewardsAction() {
		return rewardsAction;
	}

	/**
	 * @param rewardsAction - Acción de recompensas solicitada
	 */
	public void setRewardsAction(String rewardsAction) {
		this.rewardsAction = rewardsAction;
	}
}
