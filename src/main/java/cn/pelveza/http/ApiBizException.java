package cn.pelveza.http;

/**
 * Business error that the server answers with status 210, read from its JSON body.
 */
public class ApiBizException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public ApiBizException(String message) {
		super(message);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
