package com.draberen.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone in runs: the game's activity, the app's signature and meta-data as an installed
 * game has them, and time passing on the main looper while worker threads answer.
 */
public final class Phone {
	public static Activity game() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo info = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName());
		info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("SMARTISAN_APPID", "1000001");
		return game;
	}

	/** Lets the main looper run, up to 30 s of its time, until done holds. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
