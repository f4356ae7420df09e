int g(int y) { return y; }
