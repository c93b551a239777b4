package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Chooses the template a session executes, from its own template, the parameters and the actor.
 */
public interface TemplateWorkBookSearch {

    /**
     * @return the template to execute, null to keep the session's own
     */
    TemplateWorkBook search(TemplateWorkBook template, Map parameterMap, Actor actor);
}
