int g(int c) { int x; if (c) x = 3; else x = 5; return x; }
