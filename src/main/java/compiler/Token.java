package compiler;

/**
 * A lexical element read by the TokenStream: its type (Operator, Separator, Identifier, Keyword,
 * Literal) and its text. The end-of-file token has an empty type and an empty value.
 */
public class Token {

	private String type;

	private String value;

	public Token() {
		this("");
	}

	public Token(String type) {
		this(type, "");
	}

	public Token(String type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Appends <code>s</code> to the value, for tokens read over several characters.
	 */
	public void addValue(String s) {
		this.value += s;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}
}
