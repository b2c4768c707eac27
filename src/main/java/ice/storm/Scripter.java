package ice.storm;

/** A script engine for one language; the storm hands it to its pilots. */
public interface Scripter
{
    Object eval(Viewport viewport, String code, String location, int lineno);

    /** Runs an event handler (code text or a compiled function); false when it returned false. */
    boolean evalEventHandler(Viewport viewport, DynamicObject thisObj, Object handler, DynamicObject event);
}
