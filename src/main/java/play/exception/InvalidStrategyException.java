/*
 * Checked exception type whose five constructors each pass their arguments unchanged to the
 * matching Exception constructor, so code that throws it must catch or declare it.
 */
package play.exception;

public class InvalidStrategyException extends Exception {
    private static final long serialVersionUID = 1L;


	public InvalidStrategyException(){
        super();
    }

    public InvalidStrategyException(String message){
        super(message);
    }

    public InvalidStrategyException(Throwable cause){
        super(cause);
    }

    public InvalidStrategyException(String message, Throwable cause){
        super(message, cause);
    }

    public InvalidStrategyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace){
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
