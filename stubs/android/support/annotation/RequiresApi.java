package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Android Support Library's RequiresApi annotation (not served by any registry
 * here); like the original it only documents the lowest API level of the annotated code.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface RequiresApi
{
	// Unlike the library, this stub has no value() alias.
	int api() default 1;
}
