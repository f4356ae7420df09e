package com.jetbrains.cidr.lang.dfa.stat
