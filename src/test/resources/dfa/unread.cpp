void h() { int x; x = 1; }
