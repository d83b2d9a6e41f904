package mit.protocol;

/**
 * Errors that the readers report, with the text shown to the user.
 */
public enum ErrorCode {
	MIT_E005("Servicio temporalmente no disponible."),
	MIT_E007("La tarjeta debe leerse por chip"),
	MIT_E008("Lectura de tarjeta no válida, intente de nuevo"),
	MIT_E009("Tarjeta con chip, insértela en el lector"),
	MIT_E010("Transacción declinada por la terminal"),
	MIT_E012("Tiempo de espera agotado"),
	MIT_E014("No se pudo seleccionar la aplicación de la tarjeta"),
	MIT_E019("Monto fuera de rango"),
	MIT_E020("Formato de dato inválido"),
	MIT_E021("Monto no permitido"),
	MIT_E022("Operación con cashback no soportada"),
	MIT_E025("Error de comunicación con el lector"),
	MIT_E026("Error desconocido del lector"),
	MIT_E030("El lector está ocupado"),
	MIT_E032("Dato inválido"),
	MIT_E034("Batería del lector baja, cárguelo"),
	MIT_E035("No se detectó tarjeta"),
	MIT_E044("Operación cancelada"),
	MIT_E045("Error en el lector"),
	MIT_E046("Tarjeta bloqueada o sin aplicaciones EMV"),
	MIT_E047("Tarjeta no soportada"),
	MIT_E051("Error de seguridad en el lector"),
	MIT_E052("Transacción sin contacto declinada"),
	MIT_E053("El lector no respondió"),
	MIT_E062("Monto mayor al permitido sin contacto, inserte o deslice la tarjeta");

	private final String message;

	ErrorCode(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Level-2 error whose code is the constant's name.
	 */
	public static ErrorInfo toErrorInfo(ErrorCode code) {
		ErrorInfo info = new ErrorInfo(code.name(), code.message);
		info.setLevel(2);
		return info;
	}
}
