package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * The actors by type name ("page", "write", "elementcase", ...), as the modules register them,
 * with the built-in actors for the types no module registered.
 */
public class ActorFactory {

    /**
     * Guarded by synchronizing on itself, in both registerActor and getActor.
     */
    private static final Map<String, Actor> ACTORS = new HashMap<String, Actor>();

    private ActorFactory() {
    }

    /**
     * Registers the actor of the type (a later actor replaces an earlier one).
     */
    public static void registerActor(String type, Actor actor) {
        synchronized (ACTORS) {
            ACTORS.put(type, actor);
        }
    }

    /**
     * The actor of the type. When no module registered one, the built-in actor of the type is
     * registered and given: "page", "nopage", "sch", "elementcase", "write"; other types give
     * null.
     */
    public static Actor getActor(String type) {
        synchronized (ACTORS) {
            Actor actor = ACTORS.get(type);
            if (actor == null) {
                // Created under the lock, so each built-in type is made once. A later
                // registerActor replaces it.
                actor = createBuiltInActor(type);
                // Unknown types are not cached; each call checks them again and gets null.
                if (actor != null) {
                    ACTORS.put(type, actor);
                }
            }
            return actor;
        }
    }

    private static Actor createBuiltInActor(String type) {
        if ("page".equals(type)) {
            return new PageActor();
        }
        if ("nopage".equals(type)) {
            return new NOPBPPageActor();
        }
        if ("sch".equals(type)) {
            return new SchedulePageActor();
        }
        if ("elementcase".equals(type)) {
            return new ElementCaseActor();
        }
        if ("write".equals(type)) {
            return new WriteActor();
        }
        return null;
    }

    /**
     * The actor the request asks for: "nopage" when __bypagesize__ is false, else the actor of
     * its op (op_ when op is getSessionID), else "page".
     */
    public static Actor getActor(HttpServletRequest req) {
        // Checked before op, and case-insensitively: "FALSE" also gives "nopage" whatever op says.
        if ("false".equalsIgnoreCase(req.getParameter("__bypagesize__"))) {
            return getActor("nopage");
        }
        String op = req.getParameter("op");
        if ("getSessionID".equals(op)) {
            op = req.getParameter("op_");
        }
        Actor actor = StringUtils.isEmpty(op) ? null : getActor(op);
        // An empty, missing or unknown op falls back to "page".
        return actor != null ? actor : getActor("page");
    }
}
