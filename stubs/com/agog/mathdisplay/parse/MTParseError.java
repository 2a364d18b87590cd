// Stand-in for the unserved library com.agog:mathdisplay: the last parse error of an MTMathView.
package com.agog.mathdisplay.parse;

public class MTParseError {
	private MTParseErrors errorcode;
	private String errordesc;

	public MTParseError() {
		this(MTParseErrors.ErrorNone, null);
	}

	public MTParseError(MTParseErrors errorcode, String errordesc) {
		this.errorcode = errorcode;
		this.errordesc = errordesc;
	}

	public MTParseErrors getErrorcode() {
		return errorcode;
	}

	public String getErrordesc() {
		return errordesc;
	}

	public void copyFrom(MTParseError src) {
		errorcode = src == null ? MTParseErrors.ErrorNone : src.errorcode;
		errordesc = src == null ? null : src.errordesc;
	}
}
