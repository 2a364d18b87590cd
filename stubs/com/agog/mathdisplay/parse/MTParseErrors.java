// Stand-in for the unserved library com.agog:mathdisplay: the parse error codes MTMathView reports.
package com.agog.mathdisplay.parse;

public enum MTParseErrors {
	ErrorNone,
	MismatchBraces
}
