public final class SlotTable
{

	public static String[] keys = null;
	public static int[] slots = null;

	public static final void assign(int[] out, int[] indices, String[] names)
	{
		assignSlots(out, indices, names);
	}

	/**
	 * Every entry of out is first set to -1. Names from the last call keep their slots, unneeded
	 * slots are unbound, and the rest get free slots. names is then kept by reference, with its
	 * slots in the same order.
	 */
	private static final void assignSlots(int[] out, int[] indices, String[] names)
	{
		int length = out.length;

		for (int i = 0; i < length; i++) {
			out[i] = -1;
		}

		// Reuse slots of names already bound; unbind the ones no longer needed.
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				boolean found = false;

				for (int k = 0; k < names.length; k++) {
					if (keys[i].equals(names[k])) {
						out[indices[k]] = slots[i];
						found = true;
					}
				}

				if (!found) {
					ImageUtil.unbind(slots[i]);
					keys[i] = null;
					slots[i] = -1;
				}
			}
		}

		int slot;
		for (int i = 0; i < length; i++) {
			if (out[indices[i]] < 0) {
				slot = SceneData.findFreeSlot();
				ImageUtil.bind(slot, names[i]);
				out[indices[i]] = slot;
			}
		}

		slots = new int[length];
		for (int i = 0; i < length; i++) {
			slots[i] = out[indices[i]];
		}
		keys = names;
	}
}
