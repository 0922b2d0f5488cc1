package server;

/** The backend's actions for login, registration, SMS codes, the account, favourites lists and messages. */
class AccountActions {
	static void register(Backend b) {
	}
}
