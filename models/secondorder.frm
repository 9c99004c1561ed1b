type so;
// Reward at rate r with variance s in state 0 until the model moves to
// state 1 (rate a), where no reward is earned.

Const
	a = 1;
	r = 2;
	s = 0.5;
Var
State

Matrix Q
	0 -> 1 : a;
Vector R
	0 : r;
	1 : 0;
Vector S
	0 : s;
	1 : 0;
Vector P0
	0 : 1;
