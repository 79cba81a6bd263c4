/*
 * A key and value pair; the two-argument constructor stores the key as name.
 */
package ellanex.surfer.model;

public class Setting {
    public String name;
    public String value;

    public Setting() {
    }

    public Setting(String key, String value) {
        name = key;
        this.value = value;
    }
}
