package com.elravex.linkmng;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadow.api.Shadow;

/**
 * Host fix, not app code: appcompat's TintResources is built through a Resources constructor that
 * takes the JVM's system class loader, under which no framework drawable class loads in
 * Robolectric. This hands it the class loader of the Resources it wraps.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {
	@RealObject
	private Resources realResources;

	@Implementation
	protected void __constructor__(Context context, Resources res) {
		Shadow.invokeConstructor(realResources.getClass(), realResources,
				ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, res));
		ReflectionHelpers.setField(Resources.class, realResources, "mClassLoader", res.getClassLoader());
	}
}
