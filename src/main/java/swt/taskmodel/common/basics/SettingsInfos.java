package swt.taskmodel.common.basics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for settings fields, giving a description and the related XML attribute.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME) 
public @interface SettingsInfos {
	/**
	 * Retention is RUNTIME, so these values can be read by reflection from each annotated field.
	 */
	String description();
	String xmlAttribute();
}
