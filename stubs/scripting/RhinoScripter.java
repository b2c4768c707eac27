/*
 * Stand-in for the script engine, which is another program: one small ECMAScript Scripter over
 * Mozilla Rhino (org.mozilla:rhino). Each viewport gets a window scope; names the scope doesn't
 * hold go to the pilot's window hooks, and document is the pilot's document object.
 */
package scripting;

import ice.debug.Debug;
import ice.pilots.html4.ThePilot;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.Viewport;

import java.util.Map;
import java.util.WeakHashMap;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class RhinoScripter implements Scripter
{
    private final Map<Viewport, Window> windows = new WeakHashMap<>();

    private Window window(Context cx, Viewport v)
    {
        Window w = windows.get(v);
        if (w == null) {
            windows.put(v, w = new Window(v));
            cx.initStandardObjects(w);
        }
        return w;
    }

    private static Context enter()
    {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    public Object eval(Viewport viewport, String code, String location, int lineno)
    {
        Context cx = enter();
        try {
            return cx.evaluateString(window(cx, viewport), code, location, lineno, null);
        } catch (RhinoException e) {
            if (Debug.ex) Debug.ex(e);
            return null;
        } finally {
            Context.exit();
        }
    }

    /** Runs the handler as a function of event, this being the element (the window when null). */
    public boolean evalEventHandler(Viewport viewport, DynamicObject thisObj, Object handler, DynamicObject event)
    {
        Context cx = enter();
        try {
            Window w = window(cx, viewport);
            Function f = handler instanceof Function ? (Function) handler
                    : cx.compileFunction(w, "function(event) {\n" + handler + "\n}", "handler", 0, null);
            Scriptable self = thisObj == null ? w : (Scriptable) Context.javaToJS(thisObj, w);
            return !Boolean.FALSE.equals(f.call(cx, w, self, new Object[] {Context.javaToJS(event, w)}));
        } catch (RhinoException e) {
            if (Debug.ex) Debug.ex(e);
            return true;
        } finally {
            Context.exit();
        }
    }

    /** The window scope of a viewport. */
    private static class Window extends ScriptableObject implements DynamicObject, DynEnv
    {
        private final Viewport viewport;

        Window(Viewport viewport)
        {
            this.viewport = viewport;
        }

        public String getClassName()
        {
            return "Window";
        }

        private Pilot pilot()
        {
            return viewport.getPilot();
        }

        public Object get(String name, Scriptable start)
        {
            Object v = super.get(name, start);
            if (v != NOT_FOUND) return v;
            if (name.equals("window")) return this;
            if (name.equals("document")) return Context.javaToJS(((ThePilot) pilot()).getDocumentObject(), this);
            v = pilot().getDynamicValueOnWindow(this, name, this);
            return v == null ? NOT_FOUND : Context.javaToJS(v, this);
        }

        public boolean has(String name, Scriptable start)
        {
            return get(name, start) != NOT_FOUND;
        }

        public void put(String name, Scriptable start, Object value)
        {
            if (pilot() == null || pilot().setDynamicValueOnWindow(this, name, value, this) == 0)
                super.put(name, start, value);
        }

        public Object wrapMethod(final DynamicObject window, final String name)
        {
            return new BaseFunction() {
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
                {
                    return Context.javaToJS(pilot().execDynamicMethodOnWindow(window, name, args, Window.this), scope);
                }

                public Scriptable construct(Context cx, Scriptable scope, Object[] args)
                {
                    return (Scriptable) call(cx, scope, null, args);
                }
            };
        }

        public String toStr(Object[] args, int i)
        {
            return i < args.length ? Context.toString(args[i]) : null;
        }

        public Object wrapVoid()
        {
            return Undefined.instance;
        }
    }
}
