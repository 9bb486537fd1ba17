package com.galnenia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity answers showDialog(int, Bundle) through onCreateDialog(int) and
 * drops the Bundle; Android calls onCreateDialog(int, Bundle), which ExtendedActivity overrides.
 * Its removeDialog(int) likewise works on its own map. This shadow lets Android's own showDialog
 * and removeDialog run.
 */
@Implements(Activity.class)
public class ShowDialogShadow extends ShadowActivity {

	/**
	 * The activity being shadowed; the reflector calls go to its real methods.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// @Direct runs Activity's own showDialog, which passes args on to onCreateDialog(int,
		// Bundle).
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		// Android's own removeDialog, so it clears the dialog that Android's showDialog kept for
		// this id.
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
