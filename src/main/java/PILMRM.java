/** The pil subclass of MRM (partial increment loss): the model of SOMRM with a loss ratio
 * vector L in place of the variances S. */
public class PILMRM extends SOMRM {

  public PILMRM(MRMType t, String shname, String fname, boolean isRaw) {
    super(t, shname, fname, isRaw);
  }

  void addRewardVectors() {
    addVector(new UVector("L", "Loss ratio"), "Loss ratios");
  }

  String rewardSections() {
    return "Vector L\n\t//define loss ratio vector\n";
  }
}
