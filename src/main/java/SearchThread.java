/**
 * Runs its owner's searchAllServices on a separate thread, passing the stored discovery type
 * through unchanged.
 */
public final class SearchThread  extends Thread
 {


	private int discType;
	public final BluetoothConnection owner;

	public SearchThread(BluetoothConnection owner, int discType) {
		this.owner = owner;

		this.discType = discType;
	}

	public final void run() {
		owner.searchAllServices(discType);
	}
}
