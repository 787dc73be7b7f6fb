package com.eldavan.wad;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test in the eldavan app: its merged manifest, its resource apk (aapt) and its R package. */
public class EldavanRunner extends RobolectricTestRunner {

	public EldavanRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties p = new Properties();
		p.setProperty("android_merged_manifest", "src/eldavan/AndroidManifest.xml");
		p.setProperty("android_resource_apk", "target/res/eldavan.apk");
		p.setProperty("android_custom_package", "com.eldavan.wad");
		return p;
	}
}
