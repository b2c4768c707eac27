package ice.storm;

/** What the script engine offers to the pilot's window hooks. */
public interface DynEnv
{
    /** A script function that calls execDynamicMethodOnWindow(window, name, ...). */
    Object wrapMethod(DynamicObject window, String name);

    /** args[i] as a string, null when absent. */
    String toStr(Object[] args, int i);

    /** The script's undefined value. */
    Object wrapVoid();
}
