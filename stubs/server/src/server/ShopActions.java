package server;

/** The backend's actions for shop and goods browsing, favourites and comments. */
class ShopActions {
	static void register(Backend b) {
	}
}
