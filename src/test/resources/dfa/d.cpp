int g(int v) { int t = 0; if (v < 0) { if (v < 5) t = 1; } return t; }
