package server;

/** The backend's actions for search hot words and the category tree (search, categories). */
class HomeActions {
	static void register(Backend b) {
	}
}
