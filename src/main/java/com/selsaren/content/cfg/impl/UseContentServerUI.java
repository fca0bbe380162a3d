package com.selsaren.content.cfg.impl;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Condition that indicates whether the REST Content Server should also
 * serves its static content or not.
 *
 */
public class UseContentServerUI implements Condition {

	/** Property to override the default value of this condition */
	public final static String ENABLE_UI_PROPERTY = "qfs.contentServer.ui";

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		// Defaults to true when the property is unset; any value other than "true", in any case,
		// disables the static content.
		return Boolean.parseBoolean(context.getEnvironment().getProperty(ENABLE_UI_PROPERTY, "true"));
	}

}
