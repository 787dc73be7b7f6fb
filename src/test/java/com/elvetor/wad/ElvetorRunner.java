package com.elvetor.wad;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test in the elvetor app: its merged manifest, its resource apk (aapt) and its R package. */
public class ElvetorRunner extends RobolectricTestRunner {

	public ElvetorRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties p = new Properties();
		p.setProperty("android_merged_manifest", "src/elvetor/AndroidManifest.xml");
		p.setProperty("android_resource_apk", "target/res/elvetor.apk");
		p.setProperty("android_custom_package", "com.elvetor.wad");
		return p;
	}
}
