/*
 * Pairs an integer code with an arbitrary object. Both are set once in the constructor and are
 * only read afterwards.
 */
package app.holders;

public class TaggedValue
{
    private Object value;
    private int code;
    public int getCode() {
        return code;
    }

    public TaggedValue(int code, Object value)
    {
        this.value = value;
        this.code = code;
    }
    public Object getValue()
    {
        return value;
    }
}
