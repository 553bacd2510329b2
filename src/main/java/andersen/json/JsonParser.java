/*
 * Parses a JSON object string by recursive descent and reports it as listener callbacks instead of
 * building a tree. Each member gets startKey, then a value call for each scalar inside it, then
 * endKey. nextToken takes one token from the front of remaining and sets tokenType and tokenText.
 * parseObject, parseMember, parseValue and parseElements each expect their first token to be
 * current already, and they leave the token after their construct current. Array elements are
 * reported under the array's key, which is ended and started again between elements. Malformed
 * input throws, and parse catches it, so callbacks already made stand.
 */
package andersen.json;

public final class JsonParser {
    /**
     * Strings, true and false all share VALUE, and every number, decimals included, is INT_VALUE.
     */
    private static final int LEFT_BRACE = 1;
    private static final int RIGHT_BRACE = 2;
    private static final int VALUE = 3;
    private static final int INT_VALUE = 4;
    private static final int COLON = 5;
    private static final int COMMA = 6;
    private static final int LEFT_BRACKET = 7;
    private static final int RIGHT_BRACKET = 8;
    private static final int NULL_VALUE = 9;
    private static final String NULL_VALUE_STRING = "null";
    /**
     * Unconsumed input, trimmed at each nextToken; tokenType and tokenText describe the token just
     * taken from its front.
     */
    private String remaining;
    private int tokenType;
    private String tokenText;
    /**
     * currentKey is the key most recently started; arrayKey is the key of the array being parsed,
     * null outside any array.
     */
    private String currentKey;
    private String arrayKey;
    private JsonListener listener;

    /**
     * Any exception, from a null str or from malformed input, is printed here, so the caller gets
     * no error and earlier callbacks are not undone.
     */
    public final void parse(String str, JsonListener jsonListener) {
        listener = jsonListener;
        try {
            this.remaining = str.trim();
            nextToken();
            parseObject();
        } catch (Exception e) {
            System.out.println("Exception: " + e);

        }
    }

    private static boolean isNumberChar(char c) {
        if ((c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E')
            return true;
        return false;
    }

    private void nextToken() throws Exception {
        this.remaining = this.remaining.trim();

        // At the end of input tokenType and tokenText keep the last token's values, which is how
        // the final closing brace still matches.
        if (this.remaining.length() <= 0) return;

        if (this.remaining.charAt(0) == '{') {
            this.tokenType = LEFT_BRACE;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == '}') {
            this.tokenType = RIGHT_BRACE;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == ':') {
            this.tokenType = COLON;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == ',') {
            this.tokenType = COMMA;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == '[') {
            this.tokenType = LEFT_BRACKET;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == ']') {
            this.tokenType = RIGHT_BRACKET;
            this.remaining = this.remaining.substring(1).trim();
        } else if (this.remaining.charAt(0) == '\"') {
            this.tokenType = VALUE;
            int endIndex = 1;

            int i;

            // A backslash escapes the character after it, so an escaped quote does not end the
            // string, and the backslash stays in tokenText.
            for (i = 1; i < remaining.length(); ++i) {
                if (remaining.charAt(i) == '\"') {
                    endIndex = i;
                    break;
                }
                if (remaining.charAt(i) == '\\') ++i;

                endIndex = remaining.length();
            }

            // Example: for "ab": the quote at index 3 sets endIndex to 3, so tokenText is ab and
            // remaining is the colon. With no closing quote endIndex is the length, and the
            // substring past it throws.
            this.tokenText = this.remaining.substring(1, endIndex);
            this.remaining = this.remaining.substring(endIndex + 1, this.remaining.length());
        } else if (isNumberChar(this.remaining.charAt(0))) {
            this.tokenType = INT_VALUE;
            int endIndex = 0;
            int i;

            // endIndex stops at the first non-number character, or is the length if there is none:
            // 12, gives tokenText 12 and leaves the comma. Order is not checked, so 1-e is one
            // token.
            for (i = 0; i < remaining.length(); i++) {
                if (!isNumberChar(remaining.charAt(i))) {
                    endIndex = i;
                    break;
                }
                endIndex = remaining.length();
            }

            this.tokenText = this.remaining.substring(0, endIndex);
            this.remaining = this.remaining.substring(endIndex, this.remaining.length());
        } else if (this.remaining.startsWith(NULL_VALUE_STRING)) {
            this.tokenType = NULL_VALUE;
            this.tokenText = NULL_VALUE_STRING;
            this.remaining = this.remaining.substring(NULL_VALUE_STRING.length(), this.remaining.length());
        } else if (this.remaining.startsWith("true")) {
            this.tokenType = VALUE;
            this.tokenText = "true";
            this.remaining = this.remaining.substring("true".length(), this.remaining.length());
        } else if (this.remaining.startsWith("false")) {
            this.tokenType = VALUE;
            this.tokenText = "false";
            this.remaining = this.remaining.substring("false".length(), this.remaining.length());
        } else throw new Exception("Error tokenizer: " + this.remaining);
    }


    /**
     * Expects the opening brace as the current token and leaves the token after the closing brace
     * current; an empty object reads no members.
     */
    private void parseObject() throws Exception {

        if (this.tokenType != LEFT_BRACE) throw new Exception("Error 1");

        this.nextToken();

        if (this.tokenType != RIGHT_BRACE) parseMember();

        if (this.tokenType != RIGHT_BRACE) throw new Exception("Error 2");

        this.nextToken();
    }


    /**
     * startKey fires before the value is parsed and endKey after it, so a nested object's keys
     * fall between them. Each further member recurses one level deeper, and a comma before a
     * closing brace fails as Error 3.
     */
    private void parseMember() throws Exception {

        if (this.tokenType != VALUE) throw new Exception("Error 3");

        String key = this.tokenText;
        this.currentKey = key;
        this.listener.startKey(key);
        this.nextToken();

        if (this.tokenType != COLON) throw new Exception("Error 4");

        this.nextToken();
        parseValue();
        this.listener.endKey(key);

        if (this.tokenType == COMMA) {

            this.nextToken();
            parseMember();
        }
    }


    /**
     * Any token other than a scalar or an opening bracket goes to parseObject, so an unexpected
     * token fails there as Error 1.
     */
    private void parseValue() throws Exception {
        switch (this.tokenType) {

            case INT_VALUE:
            case VALUE:
            case NULL_VALUE:
                this.listener.value(this.tokenText);
                this.nextToken();
                break;

            case LEFT_BRACKET:

                // currentKey is the key most recently started, here the array's own key, kept
                // for parseElements; an enclosing array's key is restored after this one.
                String enclosingArrayKey = this.arrayKey;
                this.arrayKey = this.currentKey;

                if (this.tokenType != LEFT_BRACKET) throw new Exception("Error 01");

                this.nextToken();
                if (this.tokenType != RIGHT_BRACKET) {
                    parseElements();
                }

                if (this.tokenType != RIGHT_BRACKET) throw new Exception("Error 02");

                // read next token.
                this.nextToken();
                this.arrayKey = enclosingArrayKey;
                break;

            default:

                this.parseObject();
                break;
        }
    }

    /**
     * Example: for "a":[1,2] the listener gets startKey a, value 1, endKey a, startKey a, value 2,
     * endKey a, the last endKey coming from parseMember. An empty array gives only startKey and
     * endKey.
     */
    private void parseElements() throws Exception {


        parseValue();
        if (tokenType == COMMA) {

            // each array element is reported under the array's key
            listener.endKey(arrayKey);
            listener.startKey(arrayKey);
            nextToken();
            parseElements();
        }
    }
}
