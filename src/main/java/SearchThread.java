/**
 * Runs the blocking service search on its own thread, so the listener callbacks can return.
 */
public final class SearchThread  extends Thread
 {


	private int discType;
	public final BluetoothConnection owner;

	public SearchThread(BluetoothConnection obj, int discType) {
		this.owner = obj;

		this.discType = -1;
		this.discType = discType;
	}

	public final void run() {
		owner.searchAllServices(discType);
	}
}
