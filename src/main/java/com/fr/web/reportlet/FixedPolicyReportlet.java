package com.fr.web.reportlet;

import com.fr.report.stable.fun.Actor;
import com.fr.web.core.Reportlet;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet always shown by the same actor, whatever the op of the request.
 */
public abstract class FixedPolicyReportlet extends Reportlet {

    /**
     * May be null. Then createActor falls back to the request, and getActor returns null.
     */
    private Actor policy;

    public FixedPolicyReportlet(Actor policy) {
        this.policy = policy;
    }

    /**
     * @return the actor the report is shown by
     */
    public Actor getActor() {
        return policy;
    }

    /**
     * @return the fixed actor, when there is one; else the actor the request asks for
     */
    protected Actor createActor(HttpServletRequest req) {
        return policy == null ? super.createActor(req) : policy;
    }
}
