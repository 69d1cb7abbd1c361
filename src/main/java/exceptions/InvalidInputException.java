package exceptions;

/**
 * Checked exception for console input that parses but is out of range.
 */
public class InvalidInputException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message){
		super(message);
	}
}
