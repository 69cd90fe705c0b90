/*
 * onCreate sets up a single container for fragments and then builds the module. The host callbacks
 * append to the loading and errors lists that the tests read.
 */
package com.zenrirex.siddurlib;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrirex.app.BaseActivity;
import com.zenrirex.web.WebCalls;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts siddur screens in tests, with the siddur module built as the app's activity builds it;
 * records what the host is told.
 */
public class TestSiddurActivity extends BaseActivity implements SiddurLibHost {

	ActivityModuleSiddurLib siddurLib;
	/**
	 * One entry per onLoadingChanged call, kept in order.
	 */
	final List<Boolean> loading = new ArrayList<>();
	final List<String> errors = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The AppCompat theme is set before super.onCreate, so it is in place before any view is
		// made.
		setTheme(R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		// The container gets a generated id, and getContainerId returns it to tests that show
		// fragments.
		setContainerId(container.getId());
		siddurLib = new ActivityModuleSiddurLib(this, savedInstanceState, null, true, false, false, 1, null, null);
	}

	@Override
	public ActivityModuleSiddurLib getSiddurLib() {
		return siddurLib;
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		this.loading.add(loading);
	}

	@Override
	public void onBusyChanged(boolean busy) {
	}

	@Override
	public void showError(WebCalls.Failure failure) {
		// Keeps the message resolved with this activity as context.
		errors.add(failure.getMessage(this));
	}

	@Override
	public String getScreenName() {
		return "Test";
	}
}
