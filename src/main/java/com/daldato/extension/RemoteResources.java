package com.daldato.extension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resolves resource names such as "R.string.slot1_name" among the resources of a plug-in's own
 * package, reached from whichever context the host hands in.
 */
public class RemoteResources {

    private final Resources mResources;

    private final String mPackage;

    private RemoteResources(Resources resources, String packageName) {
        mResources = resources;
        mPackage = packageName;
    }

    /** The owner's Java package is its application package. */
    public static RemoteResources create(Context context, Object owner) {
        String packageName = owner.getClass().getPackage().getName();
        try {
            return new RemoteResources(context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY).getResources(), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String name) {
        return mResources.getString(getId(name));
    }

    public Drawable getDrawable(String name) {
        return mResources.getDrawable(getId(name), null);
    }

    /** "R.type.entry" to its id in the owner's package. */
    private int getId(String name) {
        String[] parts = name.split("\\.");
        return mResources.getIdentifier(parts[2], parts[1], mPackage);
    }
}
