/*
 * Extends androidx.databinding.d: a() returns two further mappers, while b() and c() look up a
 * layout id for one view or for an array of views. Nothing here adds entries to the lookup table,
 * so every lookup yields 0, the tag check is skipped and both methods return null.
 */
package com.email.email;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;
import androidx.databinding.j.b.a;

import com.calldorado.optin.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends androidx.databinding.d
{
    /**
     * get() on a missing key returns 0, which fails the positive-id test below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    @Override
    public List<androidx.databinding.d> a() {
        ArrayList<androidx.databinding.d> result = new ArrayList<androidx.databinding.d>(2);
        result.add(new a());
        result.add(new DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding b(f_2 bindingComponent, View view, int layoutId) 
    {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding c(f_2 bindingComponent, View[] views, int layoutId) 
    {
        // Checked first so views[0] is never read from a null or empty array.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

}
