type prs;
// Reward at rate r in state 0 until the model moves to state 1 (rate a),
// where no reward is earned: E[B(t)] = r (1 - exp(-a t)) / a.

Const
	a = 2;
	r = 1;
Var
State

Matrix Q
	0 -> 1 : a;
Vector R
	0 : r;
	1 : 0;
Vector P0
	0 : 1;
	1 : 0;
