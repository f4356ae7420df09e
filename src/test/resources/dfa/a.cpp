int f(int x) { if (x > 0) { if (x > 0) return 1; } return 0; }
