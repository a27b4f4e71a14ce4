// Stand-in for the pass SDK's game account, a sign-in service that can't be had here: it holds the game's event listener.
package com.velberia_pass.sdk;

public class GameAccount {
	private static final GameAccount instance = new GameAccount();

	private EventListener eventListener;

	public interface EventListener {
		void onPaySuccess(int code, String orderId, String tradeNo, String ext);

		void onPayFail(int code, String orderId, String tradeNo, String ext);
	}

	public static GameAccount getInstance() {
		return instance;
	}

	public EventListener getEventListener() {
		return eventListener;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}
}
