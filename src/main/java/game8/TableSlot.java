package game8;

/** One entry of an ItemSlots table (PacketHandler.storeTable): item id, amount and a flag byte. */
public final class TableSlot {
    public short itemId;
    /**
     * Signed byte, so an amount above 127 reads back negative.
     */
    public byte amount;
    public byte flag;
}
