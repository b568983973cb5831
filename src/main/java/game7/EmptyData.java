/*
 * Holds no state; both constructors ignore their arguments and do nothing.
 */
package game7;

public final class EmptyData {

  public EmptyData(){
  }

  public EmptyData(int m, int w){
  }
}
