package mit.protocol;

/**
 * Error of the card-payment module: a code, a message for the user and a level (1: service or
 * connection, 2: operation). The readers' MIT replies carry their error as code and description
 * (read as fields); the description is also the message until one is set.
 */
public class ErrorInfo {

	public String code;
	public String description;
	private String message;
	private int level;

	public ErrorInfo() {
	}

	public ErrorInfo(String code, String description) {
		this.code = code;
		this.description = description;
		this.message = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return "ErrorInfo [code=" + code + ", description=" + description + ", message=" + message + ", level=" + level + "]";
	}
}
