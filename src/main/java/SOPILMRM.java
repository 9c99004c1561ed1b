/** The sopil subclass of MRM (second order, partial increment loss): the model of SOMRM with
 * both the variances S and the loss ratios L. */
public class SOPILMRM extends SOMRM {

  public SOPILMRM(MRMType t, String shname, String fname, boolean isRaw) {
    super(t, shname, fname, isRaw);
  }

  void addRewardVectors() {
    super.addRewardVectors();
    addVector(new UVector("L", "Loss ratio"), "Loss ratios");
  }

  String rewardSections() {
    return super.rewardSections() + "Vector L\n\t//define loss ratio vector\n";
  }
}
