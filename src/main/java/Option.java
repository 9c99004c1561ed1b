/**
 * Holds one named setting: a type code from the four constants, a default, and a current value
 * that starts equal to the default. The value is an untyped Object, so callers have to keep it
 * consistent with the type code. Optional choices and a description text may be attached.
 */
public class Option {
  public static final int BOOL=1;
  public static final int STRING=2;
  public static final int DOUBLE=3;
  public static final int CHOICE=4;

  int    type;
  String name;
  Object def,value;
  String[] choice=null;
  String description=null;
  public Option(String name,int type,Object def) {
    this.name=name; this.type=type;
    this.def=def;
    value=def;
  }
  public void addDescription(String s) {
    description=s;
  }
  public String getDescription() {
    return description;
  }
  public int getType() { return type; }
  public String getName() { return name; }
  public Object getValue() { return value; }
  public void setValue(Object val) { value=val; }
  public Object getDefault() { return def; }
  public void addChoice(String[] c) { choice=c; }
  public String[] getChoice() { return choice; }
}
