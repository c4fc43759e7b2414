// Stand-in for the support library's Fragment under its shrunk name: the platform Fragment,
// handing its callbacks on to the shrunk methods that the project overrides and calls.
package android.support.v4.a;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends android.app.Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        c();
    }

    @Override
    public final void onStop() {
        super.onStop();
        e();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        c(isVisibleToUser);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Activity activity) {
    }

    public void d(Bundle savedInstanceState) {
    }

    public void c() {
    }

    public void e() {
    }

    public void e(Bundle outState) {
    }

    public void c(boolean isVisibleToUser) {
    }

    public final void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public final void g(Bundle args) {
        setArguments(args);
    }

    public final l i() {
        return (l) getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    public final View r() {
        return getView();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final boolean p() {
        return isVisible();
    }

    public final boolean q() {
        return isHidden();
    }
}
