package com.soldalin.game.network.exception;

import com.soldalin.game.app.App;
import com.soldalin.xiangsu.R;

public class NoNetworkException extends ErrorThrowable {

	public NoNetworkException() {
		// The message is read from App's resources at construction time, so App.getInstance() must
		// already be set.
		super(-90001, App.getInstance().getString(R.string.error_no_network));
	}
}
