data work.step;
   x = 1;
run;
