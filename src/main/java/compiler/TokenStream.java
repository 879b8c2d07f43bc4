package compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Validates and sorts a promela file into lexical elements. The sequence <code>/*</code> is 
 * always interpreted as the beginning of a comment block, even if it follows an operator like
 * in <code>m/*n</code>. In this error-prone case it is recommended to add spaces around the operator.
 */
public class TokenStream {

	/**
	 * Flag to stop reading tokens.
	 */
	private boolean isEof = false;

	/**
	 * Last character read.
	 */
	private char nextChar = ' ';

	/**
	 * File reader linked to the file to parse.
	 */
	private FileReader input;

	private BufferedReader lineReader;

	/**
	 * Current line in which the file is being parsed.
	 */
	private String currentLine;

	/**
	 * Position on the current line in which the parsing is being done.
	 */
	private int currentLinePosition;
	
	/**
	 * 1-based number of the line held in currentLine. Empty lines are counted while being skipped.
	 */
	private int nbLineFile = 1;
	
	/**
	 * Copied from nbLineFile at the start of each scan, before whitespace is skipped, so it can
	 * name an earlier line than the one holding the token.
	 */
	private int nbLineParse = 1;

	/**
	 * Sets up a lexical analyser linked to a file for parsing.
	 * 
	 * @param file Promela file to parse.
	 * @throws FileNotFoundException if the file does not exist.
	 */
	public TokenStream(File file) throws FileNotFoundException {
		this.input = new FileReader(file);
		this.lineReader = new BufferedReader(this.input);
		try {
			// The first line is loaded eagerly, and readChar continues from position 0. An empty
			// file reads as one empty line.
			this.currentLine = lineReader.readLine();
			if (this.currentLine == null) {
				this.currentLine = "";
			}
		} catch (IOException e) {
			System.out.println("IO Exception");
			e.printStackTrace();
			System.exit(-2);
		}
		this.currentLinePosition = 0;
	}

	/**
	 * Returns the next token of the file.
	 * 
	 * @return a token on each call; an empty token once the end of the file is reached.
	 */
	public Token nextToken() {
		Token outputToken;

		// Loops while comments are consumed, so whitespace and any run of comments before a token
		// are skipped.
		do {
			/* we treat the tokens on the first character read for quick parsing */
			this.nbLineParse = this.nbLineFile;
			skipWhiteSpace();
			/* when comments */
			if (this.nextChar == '/') {
				int commentLine = this.nbLineFile;
				this.nextChar = this.readChar();
				if (this.nextChar == '/') {
					this.nextChar = this.readChar();
					/* the line change ends the comment */
					while (!this.isEof && this.nbLineFile == commentLine && !isEndOfLine(this.nextChar)) {
						this.nextChar = this.readChar();
					}
				} else if (this.nextChar == '*') {
					this.nextChar = this.readChar();
					// An unterminated block comment runs to the end of the file, and the end token
					// follows.
					while (!this.isEof) {
						if (this.nextChar == '*') {
							this.nextChar = this.readChar();
							if (this.nextChar == '/') {
								this.nextChar = this.readChar();
								break;
							}
						} else {
							this.nextChar = this.readChar();
						}
					}
				} else {
					// The character after / already sits in nextChar, so the lone / is returned
					// here rather than through the operator switch.
					return new Token("Operator", "/");
				}
			} else {
				break;
			}
		} while (true);

		/* when operators */
		if (this.isOperator(this.nextChar)) {
			outputToken = new Token("Operator", Character.toString(this.nextChar));
			switch (this.nextChar) {
			case '|' : this.nextChar = this.readChar();
				if (this.nextChar == '|') {
					outputToken.addValue(Character.toString(this.nextChar));
					this.nextChar = this. readChar();
				} break;
			case '&' : this.nextChar = this.readChar();
				if (this.nextChar == '&') {
					outputToken.addValue(Character.toString(this.nextChar));
					this.nextChar = this. readChar();
				} break;
				case '-' : this.nextChar = this.readChar();
				if (this.nextChar == '>') {
					outputToken.addValue(Character.toString(this.nextChar));
					this.nextChar = this. readChar();
				} break;
				case '!' :
				case '=' :
				case '<' :
				case '>' : this.nextChar = this.readChar();
				if (this.nextChar == '=') {
					outputToken.addValue(Character.toString(this.nextChar));
					this.nextChar = this. readChar();
				} break;
				default: this.nextChar = this.readChar(); break;
			} return outputToken;
		}
		/* when separator */
		if (this.isSeparator(this.nextChar)) {
			outputToken = new Token("Separator", Character.toString(this.nextChar));
			switch (this.nextChar) {
			// Two colons form the :: separator.
			case ':' : this.nextChar = this.readChar();
			if (this.nextChar == ':') {
				outputToken.addValue(Character.toString(nextChar));
				this.nextChar = this. readChar();
			} break;
			default : this.nextChar = this.readChar(); break;
			} return outputToken;

		} if (this.isLetter(this.nextChar)) {
			/* increment as long as we have letters */
			outputToken = new Token("Identifier");
			// Identifiers start with a letter and continue with letters or digits; an underscore
			// is not part of a name.
			while (this.isLetter(this.nextChar) || this.isDigit(this.nextChar)) {
				outputToken.addValue(Character.toString(nextChar));
				this.nextChar = this.readChar();
			}
			if (this.isKeyWord(outputToken.getValue())) {
				outputToken.setType("Keyword");
			}
			else if (outputToken.getValue().equals("true") || outputToken.getValue().equals("false")) {
				outputToken.setType("Literal");
			}
			return outputToken;
		} 
		// Literals are unsigned only: -3 is the operator - followed by the literal 3.
		if (this.isDigit(this.nextChar)) {
			outputToken = new Token("Literal");
			while (this.isDigit(this.nextChar)) {
				outputToken.addValue(Character.toString(this.nextChar));
				this.nextChar = this.readChar();
			} return outputToken;
		}
		
		/* end of stream */
		outputToken = new Token();
		// Once the end is reached, every call returns an empty token.
		if (this.isEof) {
			return outputToken;
		}
		/* any other character */
		outputToken.addValue(Character.toString(nextChar));
		this.nextChar = this.readChar();
		return outputToken;
	}

	/**
	 * Returns the next character of the file, or <code>'\0'</code> at the end of the file.
	 * @return char
	 */
	private char readChar() {
		// After the last character of a line, the next call moves to the following non-empty line
		// and yields '\n', so that no token runs on into that line; the call after it yields the
		// line's first character. After the end of the file, it returns '\0' on every call.
		char next = '\0';
		/* until the end of the file is not reached */
		if (this.isEof) {
			return next;
		}
		try {
			if (this.currentLinePosition < this.currentLine.length()) {
				return this.currentLine.charAt(this.currentLinePosition++);
			} else {
				this.currentLine = this.lineReader.readLine();
				this.nbLineFile++;
				// Each skipped empty line still counts toward nbLineFile.
				while (this.currentLine != null && this.currentLine.length() == 0) {
					this.currentLine = this.lineReader.readLine();
					this.nbLineFile++;
				}
				this.currentLinePosition = 0;
				if (this.currentLine != null) {
					return '\n';
				} else {
					this.isEof = true;
					this.lineReader.close();
					return '\0';
				}
			}
		} catch (IOException e) {
			System.out.println("IO Exception");
			System.exit(-2);
		}
		return next;
	}


	/**
	 * Skips white space characters.
	 */
	private void skipWhiteSpace() {
		while (! this.isEof && isWhiteSpace(this.nextChar)) {
			this.nextChar = this.readChar();
		}
	}
	
	private boolean isWhiteSpace(char test) {
		return (test == ' ' || test == '\t' || test == '\r' || test == '\n' || test == '\f');
	}
	
	private boolean isEndOfLine(char test) {
		return (test == '\r' || test == '\n' || test == '\f');
	}
	
	/**
	 * Determines if the token read is a keyword.
	 * @return boolean
	 */
	private boolean isKeyWord(String test) {
		return (test.equals("bool") || test.equals("do") || test.equals("od")
				|| test.equals("if") || test.equals("fi")
				|| test.equals("proctype") || test.equals("int")
				|| test.equals("break") || test.equals("skip")
				|| test.equals("load") || test.equals("loadval") || test.equals("store") || test.equals("LOCK") || test.equals("UNLOCK") || test.equals("MFENCE") || test.equals("SFENCE"));
	}

	/**
	 * Returns true if the char is a letter. 
	 * @param test char
	 * @return boolean
	 */
	private boolean isLetter(char test) {
		return ((test >= 'a') && (test <= 'z')) ||
		((test >= 'A') && (test <= 'Z'));
	}
	

	private boolean isOperator(char test) {
		return ( test == '=' || test == '+' || test == '-' || test == '*' || test == '/' ||
				test == '<' || test == '>' || test == '!' || test == '&' || test == '|');
	}

	/**
	 * Returns true if the char is a digit. 
	 * @param test char
	 * @return boolean
	 */
	private boolean isDigit(char test) {
		return (test >= '0') && (test <= '9') ;
	}
	
	/**
	 * Returns true if the char is a separator. 
	 * @param test char
	 * @return boolean
	 */
	private boolean isSeparator(char test) {
		return (test == '[') || (test == ']') || (test == '(') || ( test == ')') || 
		(test == ':') || (test == '?') || (test == '{') || ( test == '}') || 
		(test == ';') || (test == ',') || ( test == '.');
	}
	
	public int getCurrentLineNbFile() {
		return this.nbLineFile;
	}
	
	public int getCurrentLineNbParse() {
		return this.nbLineParse;
	}
	
	public int getCurrentLinePosition() {
		return this.currentLinePosition + 1 ;
	}
}
