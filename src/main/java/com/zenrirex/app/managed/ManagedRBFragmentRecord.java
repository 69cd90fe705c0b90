/*
 * A record starts either from a class name with arguments, which is what restoring from a Parcel
 * produces, or from a live fragment, with which it registers through addRecord; release undoes
 * that registration. getFragment creates the fragment on first call by reflection and keeps it, so
 * later calls return the same instance. Only the class name, arguments and saved state go into the
 * Parcel, so a restored record builds a fresh fragment.
 */
package com.zenrirex.app.managed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;

import com.zenrirex.util.Logger;

/**
 * The back record of a CustomManagedFragment: either a live fragment (kept detached while this
 * record points at it) or a fragment class with its arguments, created when it is first needed.
 * Saved in instance state as the class, arguments and state.
 */
public class ManagedRBFragmentRecord implements Parcelable {

    private final String fragmentClassName;
    private final Bundle arguments;
    private CustomManagedFragment fragment;
    private Bundle state;

    public ManagedRBFragmentRecord(String fragmentClassName, Bundle arguments) {
        this.fragmentClassName = fragmentClassName;
        this.arguments = arguments;
    }

    /**
     * Takes class and arguments from the fragment, so the record can rebuild it once the live
     * instance is gone.
     */
    public ManagedRBFragmentRecord(CustomManagedFragment fragment, FragmentManager fragmentManager) {
        this(fragment.getClass().getName(), fragment.getArguments());
        this.fragment = fragment;
        fragment.addRecord(this);
    }

    public CustomManagedFragment getFragment() {
        if (fragment == null && fragmentClassName != null) {
            try {
                // Needs a public no-argument constructor; on any failure the exception is logged,
                // null is returned, and the next call tries again.
                fragment = (CustomManagedFragment) Class.forName(fragmentClassName).newInstance();
                fragment.setArguments(arguments);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return fragment;
    }

    public void release() {
        if (fragment != null) {
            fragment.removeRecord(this);
        }
    }

    public void setState(Bundle state) {
        this.state = state;
    }

    public Bundle getState() {
        return state;
    }

    /**
     * The class name doubles as the tag.
     */
    public String getTag() {
        return fragmentClassName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fragmentClassName);
        dest.writeBundle(arguments);
        dest.writeBundle(state);
    }

    public static final Creator<ManagedRBFragmentRecord> CREATOR = new Creator<ManagedRBFragmentRecord>() {
        @Override
        public ManagedRBFragmentRecord createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote: name, arguments, then state.
            ManagedRBFragmentRecord record = new ManagedRBFragmentRecord(source.readString(), source.readBundle(ManagedRBFragmentRecord.class.getClassLoader()));
            record.state = source.readBundle(ManagedRBFragmentRecord.class.getClassLoader());
            return record;
        }

        @Override
        public ManagedRBFragmentRecord[] newArray(int size) {
            return new ManagedRBFragmentRecord[size];
        }
    };
}
