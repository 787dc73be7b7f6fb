package com.fenrovex.wad;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test in the fenrovex app: its merged manifest, its resource apk (aapt) and its R package. */
public class FenrovexRunner extends RobolectricTestRunner {

	public FenrovexRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties p = new Properties();
		p.setProperty("android_merged_manifest", "src/fenrovex/AndroidManifest.xml");
		p.setProperty("android_resource_apk", "target/res/fenrovex.apk");
		p.setProperty("android_custom_package", "com.fenrovex.wad");
		return p;
	}
}
