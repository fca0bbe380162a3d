/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * An unchecked exception carrying the HTTP status code of a failed service call.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	protected final int code;

	public ServiceException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * @return the HTTP status code of this exception
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @param code an HTTP status code
	 * @param message the message
	 * @param cause the cause, may be null
	 * @return the subclass that stands for that code, or a plain {@link ServiceException}
	 */
	public static ServiceException create(int code, String message, Throwable cause) {
		switch (code) {
		case BadArgumentException.CODE:
			return new BadArgumentException(message, cause);
		case ForbiddenAccessException.CODE:
			return new ForbiddenAccessException(message, cause);
		case NotFoundException.CODE:
			return new NotFoundException(message, cause);
		case TimeoutException.CODE:
			return new TimeoutException(message, cause);
		case ConflictException.CODE:
			return new ConflictException(message, cause);
		case InternalServiceException.CODE:
			return new InternalServiceException(message, cause);
		default:
			return new ServiceException(code, message, cause);
		}
	}

}
