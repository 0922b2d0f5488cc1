package server;

/** The backend's actions for orders, payment, tickets, refunds, reviews and red packets. */
class OrderActions {
	static void register(Backend b) {
	}
}
