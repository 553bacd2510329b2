/*
 * Default no-op callbacks that JsonParser invokes as keys start, values arrive and keys end.
 */
package andersen.json;

public class JsonListener {
    public void startKey(String tag) {
    }

    public void value(String value) {
    }

    public void endKey(String tag) {
    }
}
