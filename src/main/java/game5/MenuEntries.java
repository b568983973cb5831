package game5;

public final class MenuEntries {
   public Descriptor[] entries;
}
