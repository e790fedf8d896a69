// Small replacement of outside code: evaluates Groovy scripts, over Groovy's GroovyShell.
package com.lc.ibps.base.core.engine.script;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

/**
 * Runs a script with the given variables bound to their names. Each script text is compiled
 * once and its class kept.
 */
@Component
public class GroovyScriptEngine {

	private final GroovyShell shell = new GroovyShell();
	private final Map<String, Class<? extends Script>> compiled = new ConcurrentHashMap<>();

	/**
	 * The value the script returns.
	 */
	@SuppressWarnings("unchecked")
	public <T> T executeObject(String script, Map<String, Object> vars) {
		Class<? extends Script> scriptClass = compiled.computeIfAbsent(script, s -> shell.parse(s).getClass());
		Binding binding = new Binding(vars == null ? new HashMap<>() : new HashMap<>(vars));
		return (T) InvokerHelper.createScript(scriptClass, binding).run();
	}
}
